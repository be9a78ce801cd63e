/*
 * Stand-in for the host platform: message queues. Published messages are kept in memory per queue
 * and read back through {@link #getMessages(String)}.
 */
package kd.bos.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    private static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        final List<Object> messages = QUEUES.computeIfAbsent(queue, name -> Collections.synchronizedList(new ArrayList<>()));
        return new MessagePublisher() {
            @Override
            public void publish(Object message) {
                messages.add(message);
            }

            @Override
            public void close() {
            }
        };
    }

    /**
     * The messages published to the queue so far, oldest first (empty when none).
     */
    public static List<Object> getMessages(String queue) {
        return QUEUES.getOrDefault(queue, Collections.emptyList());
    }
}
