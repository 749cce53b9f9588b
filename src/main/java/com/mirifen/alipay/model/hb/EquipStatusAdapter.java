/*
 * A Gson serializer that writes an EquipStatus as a single JSON primitive taken from its getValue
 * result, instead of Gson's default serialized form.
 */
package com.mirifen.alipay.model.hb;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public class EquipStatusAdapter implements JsonSerializer<EquipStatus> {

    @Override
    public JsonElement serialize(EquipStatus src, java.lang.reflect.Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getValue());
    }

}
