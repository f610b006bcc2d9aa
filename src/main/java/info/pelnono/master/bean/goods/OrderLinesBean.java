/*
 * Order-list line with exactly the fields of OrderLineBean, differing only in its type name and
 * serialVersionUID.
 */
package info.pelnono.master.bean.goods;

/**
 * 订单列表里的一行商品，与订单详情的同形
 */
public class OrderLinesBean extends OrderLineBean {
    private static final long serialVersionUID = -1467993335217399849L;
}
