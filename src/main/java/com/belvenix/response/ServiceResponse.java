package com.belvenix.response;

public class ServiceResponse {
}
