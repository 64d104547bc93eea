package com.clj.fastble.exception;

// SKELETON
public class BleException {
}
