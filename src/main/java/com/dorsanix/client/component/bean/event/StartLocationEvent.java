package com.dorsanix.client.component.bean.event;

/**
 * Asks for one location fix.
 */
public class StartLocationEvent {
}
