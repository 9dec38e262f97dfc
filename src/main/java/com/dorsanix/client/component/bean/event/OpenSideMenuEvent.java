package com.dorsanix.client.component.bean.event;

/**
 * Asks the main screen to open its side drawer.
 */
public class OpenSideMenuEvent {
}
