/*
 * Adds no fields; it only fixes BaseResult's type argument to List<String>.
 */
package com.yx.hospitalonline.bean.result

class AddProductsResult : BaseResult<List<String>>()
