/*
 * Function object that builds a new IMManager on each invocation.
 */
package com.yx.hospitalonline.ui.im

/**
 * IMManager接口工厂
 */
internal object IMManagerFactory : () -> IMManager {
    override fun invoke(): IMManager {
        return IMManager()
    }
}
