package com.belvenix.response;

public class ShopListItemInfo {
}
