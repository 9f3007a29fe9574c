/*
 * Checks that the workbench started for the tests shows the isql perspective on its active page.
 */
package com.norrolix.isql.advisor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.norrolix.isql.harness.Ui;

public class StartTest {

    @Test
    public void workbenchWindowShowsTheIsqlPerspective() {
        assertEquals("com.norrolix.isql.perspective.IsqlPerspective", Ui.page().getPerspective().getId());
    }
}
