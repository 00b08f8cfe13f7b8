package payload;

import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

/** The payload of a tapped chat or group-course notification, read from its intent's extras. */
public final class IntentPayload {
    private IntentPayload() {
    }

    /**
     * A map with Integer "user_id" and either "thread_id" (a chat) or "course_id" (a group
     * course), or null when the intent carries no positive user with one of them.
     */
    public static Map<String, Object> extract(Intent intent) {
        if (intent == null) return null;
        int userId = intent.getIntExtra("bahn_chat_user", 0);
        int threadId = intent.getIntExtra("bahn_chat_thread", 0);
        int courseId = intent.getIntExtra("bahn_group_course", 0);
        if (userId <= 0 || (threadId <= 0 && courseId <= 0)) return null;
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("kind", courseId > 0 ? "group_course" : "chat");
        payload.put("user_id", userId);
        if (courseId > 0) payload.put("course_id", courseId); else payload.put("thread_id", threadId);
        return payload;
    }
}
