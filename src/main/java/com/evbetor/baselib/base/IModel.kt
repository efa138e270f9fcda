/*
 * Marker interface that bounds the model type a BasePresenter accepts.
 */
package com.evbetor.baselib.base

interface IModel
