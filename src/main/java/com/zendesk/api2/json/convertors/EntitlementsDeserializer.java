/*
 * Builds an Entitlements from an object whose entitlements member maps product codes to role
 * codes. An entry is kept only when both codes resolve through the Product and UserRole
 * companions. Null roles and unknown codes are dropped, and the map keeps the JSON order of the
 * entries that remain.
 */
package com.zendesk.api2.json.convertors;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendesk.api2.model.user.Entitlements;
import com.zendesk.api2.model.user.Product;
import com.zendesk.api2.model.user.UserRole;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EntitlementsDeserializer implements JsonDeserializer<Entitlements> {

    @Deprecated
    public static final String ENTITLEMENTS_KEY = "entitlements";

    private static final class Companion {
        private Companion() {
        }
    }

    private static final EntitlementsDeserializer.Companion Companion = new EntitlementsDeserializer.Companion();

    @Override
    public Entitlements deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Reads the nested object under ENTITLEMENTS_KEY, so the JSON passed in must be the
        // enclosing object rather than the entitlements map itself.
        JsonObject entitlementsJson = json.getAsJsonObject().get(ENTITLEMENTS_KEY).getAsJsonObject();

        Map<Product, UserRole> entitlementsMap = new LinkedHashMap();

        for(Map.Entry<String, JsonElement> entry : entitlementsJson.entrySet()) {

            String key = entry.getKey();
            JsonElement role = entry.getValue();

            Product.Companion companion = Product.Companion;

            Product possibleProduct = companion.findByCode(key);
            if(possibleProduct == null){
                continue;
            }

            // A JSON null role drops the product entirely instead of mapping it to a null role.
            JsonElement roleValue = role.isJsonNull() ? null : role;
            if(roleValue != null){
                UserRole.Companion roleCompanion = UserRole.Companion;
                String roleString = roleValue.getAsString();
                UserRole possibleRole = roleCompanion.findByCode(roleString);

                if(possibleRole != null){
                    entitlementsMap.put(possibleProduct, possibleRole);
                }
            }
        }

        return new Entitlements(entitlementsMap);
    }

}
