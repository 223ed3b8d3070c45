/*
 * Shared TSC printing values: a label width limit, top-level margin and orientation variables any
 * caller may reassign, and two-character status codes.
 */
package com.melbebex.www.jcprintersdk.printer.tsc

const val MAX_LABEL_WIDTH = 100.00
var mMarginTop = 0
var mMarginBottom = 0
var mMarginLeft = 0
var mMarginRight = 0
var mOrientation = 0

/**
 * Codes combine as hex flags: 01 head up, 02 jam, 04 no paper, 08 no ribbon; 0B is 08 + 02 + 01.
 */
const val NORMAL = "00"  //打印机工作正常（没有错误、警告）
const val TPH_OPENED = "01"  //打印头抬起
const val PAPER_JAM = "02" //卡纸
const val PAPER_JAM_AND_TPH_OPENED = "03" //抬起打印头且打印机卡纸
const val NO_PAPER = "04"  //纸张用完
const val NO_PAPER_AND_TPH_OPENED = "05" //抬起打印头且纸张用完
const val NO_RIBBON = "08"  //碳带用完
const val NO_RIBBON_AND_TPH_OPENED = "09"  //碳带用完且抬起打印头
const val NO_RIBBON_AND_PAPER_JAM = "0A"  //碳带用完且卡纸
const val NO_RIBBON_PAPER_JAM_AND_TPH_OPENED = "0B"  //碳带用完、卡纸且抬起打印头
const val NO_RIBBON_AND_NO_PAPER = "0C"  //碳带用完且纸张用完
const val NO_RIBBON_NO_PAPER_AND_TPH_OPENED = "0D"  //碳带用完、纸张用完且抬起打印头
const val PAUSE = "10"  //暂停
const val IS_PRINTING = "20" //正在打印
