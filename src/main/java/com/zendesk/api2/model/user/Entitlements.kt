/*
 * Maps each Product to the UserRole held in it, so at most one role per product.
 */
package com.zendesk.api2.model.user

data class Entitlements(
    val entries: Map<Product, UserRole>,
)
