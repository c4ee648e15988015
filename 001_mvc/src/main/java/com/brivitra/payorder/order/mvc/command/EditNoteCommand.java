/*
 * Carries one note edit. Both ids are required and the note may be null, so a note can be cleared.
 */
package com.brivitra.payorder.order.mvc.command;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Sets the note of an order.
 */
@Data
public class EditNoteCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull
    private Long orderId;

    @NotNull
    private Long merchantId;

    private String note;
}
