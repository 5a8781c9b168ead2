/*
 * Wraps a tagJsAction under the key data, matching JSON of the form {"data":{...}}.
 */
package com.dorsalio.app.model;

public class tagJsJump {
    public tagJsAction data;
}
