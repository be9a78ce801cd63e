/*
 * Sends batch calculation parameters as one message to the sitcs_batchcal_queue queue of the sit
 * region, after marking them as a base calculation run. Failures are logged, not thrown.
 */
package kd.sit.hcsi.business.cal.mq;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 *  批量核算MQ推送
 *
 */
public class BatchSocialBaseCalPublisher {

    private static final Log log = LogFactory.getLog(BatchSocialBaseCalPublisher.class);

    /**
     * 推送核算参数到MQ队列
     * @param param 参数
     */
    public static void publish(Map<String, Object> param) {
        log.info("publishBatchCalMsg start");
        MessagePublisher publisher = null;
        try {
            //标记为基础核算流程
            param.put("baseCal", Boolean.TRUE);
            publisher = MQFactory.get().createSimplePublisher("sit", "sitcs_batchcal_queue");
            publisher.publish(param);
        } catch (Exception e) {
            // Any failure, including failure to create the publisher, is only logged, so the
            // caller gets no sign that the message was not sent.
            log.error("send mq error", e);
        } finally {
            // The publisher is closed in finally whether or not publish succeeded; it is still
            // null when creating it failed.
            if (publisher != null) {
                publisher.close();
            }
        }
        log.info("publishBatchCalMsg end");
    }
}
