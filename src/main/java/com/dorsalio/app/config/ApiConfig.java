/*
 * A static holder for the backend address; LoginManager builds its request URLs by appending paths
 * to it.
 */
package com.dorsalio.app.config;

public class ApiConfig {
    // the backend address, from the manifest meta-data "API_BASE_URL" (set at start-up)
    public static String baseUrl;
}
