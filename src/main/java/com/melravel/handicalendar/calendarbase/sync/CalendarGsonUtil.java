/*
 * Gson adapters that turn JSON numbers into Dates and convert WhaleActivity to and from a JSON
 * object. Reading wraps the incoming object in a GsonReader and passes it to the WhaleActivity
 * constructor, while writing produces a flat object with one property per field. The info item and
 * the signed-off blob are written as Base64 strings, and each is left out when the activity has
 * none.
 */
package com.melravel.handicalendar.calendarbase.sync;

import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.info.GsonReader;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.springframework.util.support.Base64;

public class CalendarGsonUtil {

    static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The number is taken as milliseconds since the epoch, so 0 becomes
            // 1970-01-01T00:00:00Z.
            return new Date(json.getAsLong());
        }
    }
    
    static class ActivityDeserializer implements JsonDeserializer<WhaleActivity> {
        @Override
        public WhaleActivity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The cast requires a JSON object here; an array or a primitive throws
            // ClassCastException.
            return new WhaleActivity(new GsonReader((JsonObject)json));
        }
    }
    
    static class ActivitySerializer implements JsonSerializer<WhaleActivity> {
        @Override
        public JsonElement serialize(WhaleActivity src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject result = new JsonObject();
            result.addProperty("id", src.getId());
            result.addProperty("title", src.getTitle());
            result.addProperty("icon", src.getRelativeIconPath());
            result.addProperty("seriesId", src.getSeriesId());
            result.addProperty("timezone", src.getTimezone());
            // All reminders are collapsed into the single string that getRemindersString returns.
            result.addProperty("reminderBefore", src.getRemindersBefore().getRemindersString());
            result.addProperty("extras", src.getExtraData());
            result.addProperty("fullDay", src.isFullDay());
            result.addProperty("deleted", src.isDeleted());
            result.addProperty("checkable", src.isCheckable());
            result.addProperty("removeAfter", src.isRemoveAfter());
            result.addProperty("startTime", src.getStartTime());
            result.addProperty("endTime", src.getEndTime());
            result.addProperty("revision", src.getRevision());
            result.addProperty("duration", src.getDuration());
            result.addProperty("alarmType", src.getAlarmType());
            result.addProperty("recurrentType", src.getRecurrentType());
            result.addProperty("recurrentData", src.getRecurrentData());
            result.addProperty("calendarId", src.getCalendarId());
            result.addProperty("category", src.getCategory());
            
            // The key is omitted entirely when there is no info item, so readers must treat a
            // missing "infoItem" as none. The item's own JSON text is turned into bytes with the
            // platform default charset and then Base64 encoded.
            if (src.hasInfoItem()) {
                result.addProperty("infoItem", Base64.encodeBytes(
                        src.getInfoItem().toJson().getBytes()));
            }
            // When the blob is null, "signedOffDates" is left out rather than written as null.
            if (src.getSignedOffBlob() != null) {
                result.addProperty("signedOffDates", 
                        Base64.encodeBytes(src.getSignedOffBlob()));
            }
            return result;
        }
    }
}
