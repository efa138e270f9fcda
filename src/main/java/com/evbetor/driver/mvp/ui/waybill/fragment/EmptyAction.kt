/*
 * EmptyAction is a no-argument lambda that does nothing and returns Unit.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

val EmptyAction = { }
