package com.velnofen.logistics

/**
 * Address is the identity used to avoid duplicate list entries. isPrinter is true only for major
 * device class IMAGING (1536).
 */
data class BlueToothModel(val name: String, val address: String, val isPrinter: Boolean)
