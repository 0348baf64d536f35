package com.welsavel.ignite.cl.aidl.client.models

/**
 * Wraps an application package list.
 */
data class ApplicationPackageListData(val packages: List<InventoryPackageData>)
