package com.yx.hospitalonline.ui.order

import com.google.gson.reflect.TypeToken
import com.yx.hospitalonline.bean.info.SevenDesBean

// Gson 解析 List<SevenDesBean> 用的类型
class SevenDesBeanListType : TypeToken<List<SevenDesBean>>()
