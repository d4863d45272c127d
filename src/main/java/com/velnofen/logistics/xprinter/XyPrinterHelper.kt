/*
 * Builds lists of printer command byte arrays for a receipt layout, using the posprinter library's
 * DataForSendToPrinterPos80 helpers. Fixed commands for font size, bold, line spacing and feed
 * distance are built once when the object loads and shared by all callers. Each add function
 * returns a new list that the caller adds to a print job in order. Settings such as alignment
 * carry over to later commands, so addText sets its own alignment each time and addCodeText ends
 * by putting left alignment back.
 */
package com.velnofen.logistics.xprinter

import net.posprinter.utils.DataForSendToPrinterPos80
import net.posprinter.utils.StringUtils

/**
 * 小票样式
 * 外层仅设置左间距
 */
object XyPrinterHelper {

    /** 左间距 */
    var CONTENT_LEFT = 20
        /**
         * Other code can read the left margin, but only this object can change it.
         */
        private set

    /** 字号 - 小号 */
    private val TEXT_NORMAL_SIZE: ByteArray = DataForSendToPrinterPos80.selectCharacterSize(0)


    /** 字号 - 大号 */
    private val TEXT_LARGE_SIZE: ByteArray = DataForSendToPrinterPos80.selectCharacterSize(17)


    /** 字体样式 - 粗体 */
    private val TEXT_BOLD_STYLE: ByteArray = DataForSendToPrinterPos80.selectOrCancelBoldModel(1)

    /** 字体样式 - 普通 */
    private val TEXT_NORMAL_STYLE: ByteArray = DataForSendToPrinterPos80.selectOrCancelBoldModel(0x0)

    /**
     * 字号及样式 - 小号普通
     */
    val NORMAL_FONT: List<ByteArray> = arrayListOf(TEXT_NORMAL_SIZE, TEXT_NORMAL_STYLE)
    /**
     * 字号及样式 - 小号加粗
     */
    val NORMAL_BOLD_FONT: List<ByteArray> = arrayListOf(TEXT_NORMAL_SIZE, TEXT_BOLD_STYLE)
    /**
     * 字号及样式 - 大号普通
     */
    val LARGE_FONT: List<ByteArray> = arrayListOf(TEXT_LARGE_SIZE, TEXT_NORMAL_STYLE)
    /**
     * 字号及样式 - 大号加粗
     */
    val LARGE_BOLD_FONT: List<ByteArray> = arrayListOf(TEXT_LARGE_SIZE, TEXT_BOLD_STYLE)


    /**
     * 行间距小
     */
    val NORMAL_LINE_SPACE: ByteArray = DataForSendToPrinterPos80.setLineSpaceing(12)

    /**
     * 行间距小
     */
    val SMALL_LINE_SPACE: ByteArray = DataForSendToPrinterPos80.setLineSpaceing(20)

    /**
     * 行间距中
     */
    val MIDDLE_LINE_SPACE: ByteArray = DataForSendToPrinterPos80.setLineSpaceing(25)

    /**
     * 行间距大
     */
    val LARGE_LINE_SPACE: ByteArray = DataForSendToPrinterPos80.setLineSpaceing(30)


    /**
     * 无行间距
     */
    val NO_LINE_SPACE: ByteArray = DataForSendToPrinterPos80.setLineSpaceing(0)


    /**
     * 普通标签之间间隔
     */
    val NORMAL_CONTENT_SPACE: ByteArray = DataForSendToPrinterPos80.printAndFeed(15)


    /**
     * 2倍标签之间间隔
     */
    val DOUBLE_CONTENT_SPACE: ByteArray = DataForSendToPrinterPos80.printAndFeed(30)


    /**
     * 3倍标签之间间隔
     */
    val TRIPLE_CONTENT_SPACE: ByteArray = DataForSendToPrinterPos80.printAndFeed(40)


    /**
     * 打印并换行
     */
    val PRINT_AND_FEED_LINE: ByteArray = DataForSendToPrinterPos80.printAndFeedLine()


    /**
     * 设置左间距
     */
    private fun setLeftSpace(space: Int): ByteArray {
        return DataForSendToPrinterPos80.setLeftSpace(space, 0)
    }

    /**
     * 添加空行
     * 在进纸命令前设置移动单位（\x1d\x50\x00\x40）
     * @param space 进纸距离
     */
    fun addSpace(space: Int): List<ByteArray> {
        val list = ArrayList<ByteArray>()
        // Sent with every call so the feed distance does not depend on a move unit left by earlier
        // commands.
        list.add(DataForSendToPrinterPos80.setHorizontalAndVerticalMoveUnit(0, 64))
        list.add(DataForSendToPrinterPos80.printAndFeed(space))
        return list
    }


    /**
     * 添加标签
     * 外层设置左间距、行间距、是否换行，文本内容中间距、换行单独处理
     * @param text          文本
     * @param font          字体样式
     * @param leftSpace     左间距
     * @param lineSpace     行间距
     * @param isPrintLine   是否打印并换行（默认需要）
     * @param alignment     对齐（默认左对齐）
     *                      - 0: left
     *                      - 1: center
     *                      - 2: right
     */
    fun addText(
        text: String,
        font: List<ByteArray>,
        leftSpace: Int,
        lineSpace: ByteArray,
        isPrintLine: Boolean = true,
        alignment: Int = 0
    ): List<ByteArray> {
        // The order matters: font, margin, line spacing and alignment are all sent before the text
        // bytes they apply to.
        val list = ArrayList<ByteArray>()
        list.addAll(font)
        // A new margin command is built on each call, so every text block carries its own left
        // margin.
        list.add(setLeftSpace(leftSpace))
        list.add(lineSpace)
        // Sent every time because alignment stays set on the printer; addBarCode, for example,
        // leaves it centred.
        list.add(DataForSendToPrinterPos80.selectAlignment(alignment))
        list.add(StringUtils.strTobytes(text))
        // When false, no line feed is added, so the text runs straight into whatever command the
        // caller adds next.
        if (isPrintLine) {
            list.add(PRINT_AND_FEED_LINE)
        }
        return list
    }


    /**
     * 添加条形码
     */
    fun addBarCode(content: String): List<ByteArray> {
        val list = ArrayList<ByteArray>()
        // Centres the barcode and does not reset the alignment, so later content must set its own.
        list.add(DataForSendToPrinterPos80.selectAlignment(1))
        //设置HRI字体的打印位置：0不打印；1上；2下；3上下自带
        list.add(DataForSendToPrinterPos80.selectHRICharacterPrintPosition(0))

        list.add(DataForSendToPrinterPos80.setBarcodeWidth(2))
        list.add(DataForSendToPrinterPos80.setBarcodeHeight(70))
        list.add(DataForSendToPrinterPos80.setBarcodeWidth(220))
        // The length argument counts the two-character "{B" prefix plus the content; for example
        // "12345" is sent as "{B12345" with length 7.
        list.add(
            DataForSendToPrinterPos80.printBarcode(
                73,
                content.length + 2,
                "{B$content"
            )
        )
        return list
    }

    /**
     * 添加商品条形码字体
     */
    fun addCodeText(text: String): List<ByteArray> {
        val list = ArrayList<ByteArray>()
        list.add(DataForSendToPrinterPos80.selectAlignment(1))
        list.addAll(NORMAL_FONT)
        // Adds extra space to the right of each character so the code text is spread out.
        list.add(DataForSendToPrinterPos80.setCharRightSpace(5))
        list.add(StringUtils.strTobytes(text))
        // Feeds a short distance so the next content does not sit tight against the code text.
        list.add(DataForSendToPrinterPos80.printAndFeed(5))
        list.add(DataForSendToPrinterPos80.selectAlignment(0))
        return list
    }


}
