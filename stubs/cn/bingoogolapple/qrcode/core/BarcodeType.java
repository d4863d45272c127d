// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode.core), which no registry here serves: which
// codes a scanner view looks for.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    ALL
}
