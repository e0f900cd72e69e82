// Stand-in for OkGo's HTTP method enum (not served by any registry): the methods TaldaDex uses.
package com.lzy.okgo.model;

public enum HttpMethod {
    GET, POST
}
