package com.quarilia.mit_atrade.commons.base.logging;

/**
 * Logger的别名
 */
public class AppLogger extends Logger {
}
