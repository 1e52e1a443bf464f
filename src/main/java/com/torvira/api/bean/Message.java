package com.torvira.api.bean;

public class Message extends BaseModel {
}
