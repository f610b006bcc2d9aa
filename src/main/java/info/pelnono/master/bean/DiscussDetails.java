package info.pelnono.master.bean;

/**
 * 话题详情，与列表里的 ResultDiscussBean 相同
 */
public class DiscussDetails extends ResultDiscussBean {
}
