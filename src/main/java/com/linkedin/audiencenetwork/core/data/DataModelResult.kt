package com.linkedin.audiencenetwork.core.data

/**
 * Data class used to represent whether or not a data model creation was successful. If it was
 * successful, [dataModel] will not be null and [errorReason] will be null. Otherwise, [dataModel]
 * will be null and [errorReason] will be a description of why the creation failed.
 */
data class DataModelResult<T : DataModel> (
    val dataModel: T? = null,
    val errorReason: String? = null
)
