package com.dorsanix.client.component.bean.event;

/**
 * Asks the main screen to log out and go back to login.
 */
public class AppLogoutEvent {
}
