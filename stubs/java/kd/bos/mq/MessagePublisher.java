/*
 * Stand-in for the host platform: a publisher to one message queue.
 */
package kd.bos.mq;

public interface MessagePublisher {

    void publish(Object message);

    void close();
}
