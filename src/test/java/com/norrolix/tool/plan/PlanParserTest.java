/*
 * Tests PlanParser on plan text in which each line holds a number, an indented "#NAME: [cost,
 * card, cpu]" part and optional content after a semicolon. It also checks texts the parser must
 * reject with IllegalArgumentException. Nesting comes from indentation.
 */
package com.norrolix.tool.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

public class PlanParserTest {

    @Test
    public void parseBuildsTheTreeByIndentation() {
        // Mixes \r\n and \n line ends, a blank line and a trailing space. The "#" moves two
        // columns right per level, giving depths 0, 1, 2, 3 and 3, so CSCN2 and SSEK2 are both
        // children of the join.
        PlanTree tree = new PlanParser().parse("1   #NSET2: [2, 5, 30]\r\n"
                + "2     #PRJT2: [2, 5, 30]; exp_num(1), is_atom(FALSE)\n"
                + "3       #HASH2 INNER JOIN: [2, 5, 60]; KEY_NUM(1)\n"
                + "4         #CSCN2: [1, 10, 30]; INDEX33555484(A)\n"
                + "\n"
                + "5         #SSEK2: [1, 3, 30]; scan_type(ASC), IDX_B(B) \n");
        PlanTreeNode root = tree.getRoot();
        assertEquals("NSET2", root.getName());
        assertEquals(0, root.getDepth());
        PlanTreeNode prjt = root.getSubNodes().get(0);
        assertEquals("exp_num(1), is_atom(FALSE)", prjt.getContent());
        PlanTreeNode join = prjt.getSubNodes().get(0);
        assertEquals("HASH2 INNER JOIN", join.getName());
        List<PlanTreeNode> scans = join.getSubNodes();
        assertEquals(2, scans.size());
        assertEquals(3, scans.get(1).getDepth());
        assertEquals("SSEK2", scans.get(1).getName());
        assertEquals("scan_type(ASC), IDX_B(B)", scans.get(1).getContent());
        // "[1, 10, 30]" gives cost 1, card 10 and CPU time 30.
        assertEquals(1, scans.get(0).getCost());
        assertEquals(10, scans.get(0).getCard());
        assertEquals(30, scans.get(0).getCpuTime());
        // NSET2 has only PRJT2 as child.
        assertEquals(1, root.getSubNodes().size());
        // the table viewer reaches the children through AbstractTreeNode
        assertEquals(scans.get(0), join.getChildren().get(0));
    }

    @Test
    public void parseRejectsTextThatIsNoPlan() {
        // Three texts to reject: empty, a message with no plan lines, and two lines at the same
        // depth, which give no single root.
        for (String text : new String[] { "", "syntax error near 'x'", "1 #A: [1, 1, 1]\n2 #B: [1, 1, 1]" }) {
            try {
                new PlanParser().parse(text);
                fail("parsed: " + text);
            } catch (IllegalArgumentException expected) {
                // the tab shows an error dialog instead
            }
        }
    }
}
