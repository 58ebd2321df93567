/*
 * Single shared ResultBase instance that carries no data of its own.
 */
package com.nordarex.tsdk.crypto

object EmptyResult : ResultBase()
