package com.belvenix.response;

public class ShopListResponse_V1 {
}
