package com.belvenix.response;

public class ChannelInfoResponse {
}
