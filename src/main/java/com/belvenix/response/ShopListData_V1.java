package com.belvenix.response;

public class ShopListData_V1 {
}
