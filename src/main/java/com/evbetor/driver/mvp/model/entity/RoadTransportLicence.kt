/*
 * Mutable holder for a road transport licence's number, validity and picture, where every field is
 * nullable and defaults to null.
 */
package com.evbetor.driver.mvp.model.entity

data class RoadTransportLicence(var roadTransportLicenceNo: String? = null,
                                var roadTransportLicenceValidity: String? = null,
                                var roadTransportLicencePic: String? = null,
                                /*选中照片/拍摄照片路径*/
                                var roadTransportLicencePicPath: String? = null)
