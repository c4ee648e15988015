/*
 * Declares the order service's HTTP contract, with every path under /order and every mapping using
 * POST. The endpoints cover creating and refreshing payments and refunds, searching orders,
 * editing notes, and creating and updating POS orders. Most return a Result wrapper. callback and
 * orderBill take one String and return nothing.
 */
package com.brivitra.payorder.order.mvc.service;

import com.brivitra.microservice.common.Result;
import com.brivitra.payorder.order.mvc.command.CreateOrderCommand;
import com.brivitra.payorder.order.mvc.command.CreateRefundOrderCommand;
import com.brivitra.payorder.order.mvc.command.EditNoteCommand;
import com.brivitra.payorder.order.mvc.command.PosUpdateOrderCommand;
import com.brivitra.payorder.order.mvc.command.RefreshCommand;
import com.brivitra.payorder.order.mvc.command.RefreshRefundCommand;
import com.brivitra.payorder.order.mvc.command.SearchOrderInfoCommand;
import com.brivitra.payorder.order.mvc.dto.CreateOrderDTO;
import com.brivitra.payorder.order.mvc.dto.CreateRefundDTO;
import com.brivitra.payorder.order.mvc.dto.RefreshDTO;
import com.brivitra.payorder.order.mvc.dto.RefreshRefundDTO;
import com.brivitra.payorder.order.mvc.dto.SearchOrderInfoDTO;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The type-level prefix joins each method path, so the first endpoint resolves to
 * /order/create-pay.
 */
@RequestMapping("/order")
public interface PayOrderService {

    /**
     * createPosOrder below takes the same CreateOrderCommand and returns the same
     * Result<CreateOrderDTO>, only at a separate path.
     */
    @RequestMapping(value = "/create-pay", method = RequestMethod.POST)
    Result<CreateOrderDTO> createOrder(CreateOrderCommand command);

    @RequestMapping(value = "/refresh-pay", method = RequestMethod.POST)
    Result<RefreshDTO> refreshOrder(RefreshCommand command);

    /**
     * The refund endpoints mirror the payment ones: a create call, and then a refresh call that
     * takes its own command type.
     */
    @RequestMapping(value = "/create-refund", method = RequestMethod.POST)
    Result<CreateRefundDTO> createRefundOrder(CreateRefundOrderCommand command);

    @RequestMapping(value = "/refresh-refund", method = RequestMethod.POST)
    Result<RefreshRefundDTO> refreshRefund(RefreshRefundCommand command);

    @RequestMapping(value = "/search", method = RequestMethod.POST)
    Result<SearchOrderInfoDTO> search(SearchOrderInfoCommand command);

    /**
     * The content arrives as a single String with a void return, so the caller gets no Result body
     * back.
     */
    @RequestMapping(value = "/callback", method = RequestMethod.POST)
    void callback(String content);

    /**
     * Same shape as callback: one String in, nothing returned.
     */
    @RequestMapping(value = "/bill", method = RequestMethod.POST)
    void orderBill(String content);

    //添加 编辑 备注
    @RequestMapping(value = "/edit-note", method = RequestMethod.POST)
    Result editNote(EditNoteCommand command);

    //添加 pos 创建订单
    @RequestMapping(value = "/create-pos-order", method = RequestMethod.POST)
    Result<CreateOrderDTO> createPosOrder(CreateOrderCommand command);

    /**
     * Returns a raw Result with no payload type, just like editNote.
     */
    @RequestMapping(value = "/update-pos-order", method = RequestMethod.POST)
    Result updatePosOrder(PosUpdateOrderCommand command);
}
