package com.brivitra.payorder.order.mvc.dao.defaultdatabase.model;

/**
 * Query criteria of auto_order_checking; no statement that takes it is called, so it holds none.
 */
public class AutoOrderCheckingExample {
}
