/*
 * A Gson serializer that flattens a ContentItem into five JSON properties, writing the own_ text
 * fields under shorter keys and leaving Gson's context unused.
 */
package air.com.phrasepack.entities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes an own phrase for the backup with the keys AssetsUtil.parseOwnJson reads back.
 */
public class ContentItemAdapter implements JsonSerializer<ContentItem> {

    @Override
    public JsonElement serialize(ContentItem item, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        json.addProperty("file_id", item.file_id);
        // own_target is written as "target" and own_native as "native", so a reader must map them
        // back the same way round.
        json.addProperty("target", item.own_target);
        json.addProperty("native", item.own_native);
        json.addProperty("phonetic", item.own_phonetics);
        json.addProperty("is_favourite", item.isFavorite);
        return json;
    }
}
