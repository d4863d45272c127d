// Stand-in for Flutter's PlatformViewRegistry: where a plug-in registers its view factories.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
