package com.gardavik.models.roles;

/**
 * A request that waits for the signed-in employee's decision; the home screen only counts them.
 */
public class OpenRequest {
}
