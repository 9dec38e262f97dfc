package com.dorsanix.client.component.bean.event;

/**
 * Asks to refresh the IM unread count.
 */
public class UnReadCountEvent {
}
