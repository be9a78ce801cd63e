/*
 * Stand-in for the host platform: background-task feedback. The last progress, status and description
 * of each task are kept in memory and read back through {@link #getFeedback(String)}.
 */
package kd.hr.hbp.business.bgtask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRBackgroundTaskHelper {

    private static final HRBackgroundTaskHelper INSTANCE = new HRBackgroundTaskHelper();

    private final Map<String, Map<String, Object>> feedbacks = new ConcurrentHashMap<>();

    public static HRBackgroundTaskHelper getInstance() {
        return INSTANCE;
    }

    public void feedbackProgress(String taskId, int percent, String desc, Map<String, Object> params) {
        Map<String, Object> feedback = feedbacks.computeIfAbsent(taskId, id -> new HashMap<>());
        feedback.put("progress", percent);
        feedback.put("desc", desc);
    }

    public void feedbackStatus(String taskId, String status, String desc, Map<String, Object> params) {
        Map<String, Object> feedback = feedbacks.computeIfAbsent(taskId, id -> new HashMap<>());
        feedback.put("status", status);
        feedback.put("desc", desc);
    }

    /**
     * The task's last feedback: "progress" (Integer), "status" and "desc"; null when none was given.
     */
    public Map<String, Object> getFeedback(String taskId) {
        return feedbacks.get(taskId);
    }
}
