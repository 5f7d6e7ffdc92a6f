/*
 * Keeps the generic list-of-SolrBean type for Gson, which erasure would otherwise lose.
 */
package com.yx.hospitalonline.ui.prescription

import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.result.SolrListResult

class FillRecordDataSolrListType: TypeToken<MutableList<SolrListResult.SolrBean>>()
