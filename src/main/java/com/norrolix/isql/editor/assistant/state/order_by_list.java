package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.RealYYStack;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.state.model.ReqDataInfo;

import dm.npar.npar_query_exp_t;
import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

/**
 * After ORDER BY: the columns of the query's FROM list. The query body has been reduced by then, so the
 * list is read from the query value of the entry that awaits order_by.
 */
public class order_by_list extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		RealYYStack realYYStack = getRealYYStack(yystack);
		ReqDataInfo reqDataInfo = getReqDataNextNonTerminalSymbol(realYYStack);
		if (reqDataInfo != null && reqDataInfo.getNonTerminalSymbol().equals("order_by")) { //$NON-NLS-1$
			Object queryExp = realYYStack.getValueStack()[reqDataInfo.getStateIndex()];
			if (queryExp instanceof npar_query_exp_t && ((npar_query_exp_t) queryExp).from_clause_null != null) {
				appendList(totalList,
						getProposalInfoFromFromClause(sqlEditor, ((npar_query_exp_t) queryExp).from_clause_null));
			}
		}
		return totalList;
	}
}
