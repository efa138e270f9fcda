package com.evbetor.baselib.base

/**
 * Open, empty IModel implementation for models to extend.
 */
open class BaseModel : IModel
