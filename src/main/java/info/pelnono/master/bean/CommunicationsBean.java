package info.pelnono.master.bean;

/**
 * 直播列表里带出的沟通，与 Communication 相同
 */
public class CommunicationsBean extends Communication {
}
