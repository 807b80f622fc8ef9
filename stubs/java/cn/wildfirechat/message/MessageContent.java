package cn.wildfirechat.message;

/** Stand-in for WildfireChat IM's message payload base. */
public abstract class MessageContent {
}
