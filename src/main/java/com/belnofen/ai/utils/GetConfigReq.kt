/*
 * Holds DatasBean, one named category shown as a picker row.
 */
package com.belnofen.ai.utils

class GetConfigReq {
    //选择器的一项
    class DatasBean(var categoryName: String)
}
