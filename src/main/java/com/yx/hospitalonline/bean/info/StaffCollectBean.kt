package com.yx.hospitalonline.bean.info

import java.io.Serializable

/**
 * Fields are mutable with empty defaults, so the no-argument constructor leaves all four blank.
 */
class StaffCollectBean : Serializable {
    /**
     * 收藏的类型 知识库 问答
     */
    var collectType: String? = ""//知识库：kdDeptId  问答：questionCategory

    var questionId: String? = ""//问题id
    /**
     * 文章的id
     */
    var articleId: String? = ""

    var staffId: String? = ""
}
