package com.tencent.cloud.soe.entity;

/** Stand-in for Tencent Cloud SOE's evaluation request handle. */
public class OralEvaluationRequest {
}
