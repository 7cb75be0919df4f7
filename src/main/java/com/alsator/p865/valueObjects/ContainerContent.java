/*
 * The home content: a language container that the model creates once and MainActivity pushes as
 * the first opened container.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

/**
 * The content shown as home: a language's content once it is loaded.
 */
public class ContainerContent extends ContainerLanguage {
    /**
     * The inbox is a feature that this app does not hold, so the command stays unset.
     */
    public ICommand getCommandInbox() {
        return null;
    }
}
