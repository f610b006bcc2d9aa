/*
 * Groups a discussion, a house case, a comment and a communication in package-private fields, with
 * no accessors.
 */
package info.pelnono.master.bean;

public class ContentOnBean {
    DiscussDetails discuss;

    HouseCaseEntity houseCase;

    CommentInfoBean2 comment;

    CommunicationsBean communication;
}
