/*
 * One text prompt: dialog file id, default texts, placeholders and length limit.
 */
package me.norrerio.foMiningComp.input;

public record InputPrompt(
    String dialogId,
    String title,
    String body,
    String fieldLabel,
    String currentValue,
    String format,
    String chatPromptKey,
    int maxLength
) {
}
