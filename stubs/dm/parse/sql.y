/*
 * Stand-in for the SQL parser library (dm.*): the grammar whose LALR automaton drives dm.parse.parse and the
 * content assist's BisonUtil. Only its XML report, sql.xml beside it, is read at run time; both read the same
 * file, so their state numbers agree. The non-terminal names are those the assistant's state map and item
 * texts know (select with from/join/where/group/having/order, insert, update, delete, expressions). A function's
 * name is fun_name, not full_fun_name: the assistant reads a full_fun_name after the dot of any item as the
 * context, and in "(" of an expression that would hide the enclosing WHERE or select list.
 *
 * Regenerate after a change (GNU bison, Debian package: apt-get install bison):
 *   cd stubs/dm/parse && bison -Wall --xml=/dev/stdout -o /tmp/sql.tab.c sql.y | sed 's/^ *//;/^$/d' > sql.xml
 * (the report with its indentation and blank lines taken out).
 */
%token KW_SELECT KW_FROM KW_WHERE KW_GROUP KW_BY KW_HAVING KW_ORDER KW_ASC KW_DESC
%token KW_INSERT KW_INTO KW_VALUES KW_UPDATE KW_SET KW_DELETE
%token KW_JOIN KW_INNER KW_LEFT KW_RIGHT KW_OUTER KW_ON KW_AS
%token KW_AND KW_OR KW_NOT KW_IS KW_NULL KW_LIKE KW_IN KW_ROWNUM KW_USER
%token IDENT NUMBER STRING LE GE NE CONCAT
%expect 0

%%

sql_stmt : stmt stmt_end ;
stmt_end : %empty | ';' ;
stmt : select_stmt | insert_stmt | update_stmt | delete_stmt ;

select_stmt : query_exp order_by_null ;
select_with_paran : '(' select_stmt ')' ;
query_exp : KW_SELECT select_item_list query_body ;
query_body : from_clause_null where_clause_null hierarchical_query_clause_null group_null having_null ;
select_item_list : select_item | select_item_list ',' select_item ;
select_item : '*' | id '.' '*' | exp alias_option ;

from_clause_null : %empty | KW_FROM from_tv_list ;
from_tv_list : from_tv | from_tv_list ',' from_tv ;
from_tv : normal_tv | joined_table ;
normal_tv : full_tv_name alias_option | select_with_paran alias_option ;
joined_table : from_tv partition_out_join_null join_type join_hint KW_JOIN from_tv partition_out_join_null qualified_joinspec ;
partition_out_join_null : %empty ;
join_type : %empty | KW_INNER | KW_LEFT | KW_LEFT KW_OUTER | KW_RIGHT | KW_RIGHT KW_OUTER ;
join_hint : %empty ;
qualified_joinspec : KW_ON join_condition ;
join_condition : search_condition ;

full_tv_name : qualified_name ;
qualified_name : id | qualified_name '.' id ;
id : IDENT ;
alias_option : %empty | id | KW_AS id ;

where_clause_null : %empty | KW_WHERE search_condition ;
hierarchical_query_clause_null : %empty ;
group_null : %empty | KW_GROUP KW_BY group_item_list ;
group_item_list : group_item | group_item_list ',' group_item ;
group_item : exp ;
having_null : %empty | KW_HAVING search_condition ;
order_by_null : %empty | order_by ;
order_by : KW_ORDER KW_BY order_by_list ;
order_by_list : order_by_item | order_by_list ',' order_by_item ;
order_by_item : exp | exp KW_ASC | exp KW_DESC ;

search_condition : bool_exp ;
bool_exp : bool_term | bool_exp KW_OR bool_term ;
bool_term : bool_factor | bool_term KW_AND bool_factor ;
bool_factor : KW_NOT bool_factor | exp | exp comp_op exp | exp KW_IS null_test | exp KW_IN '(' exp_list ')' ;
null_test : KW_NULL | KW_NOT KW_NULL ;
comp_op : '=' | '<' | '>' | LE | GE | NE | KW_LIKE ;
exp : primary | '-' primary | exp exp_op primary ;
exp_op : '+' | '-' | '*' | '/' | CONCAT ;
primary : full_column_name | literal | '(' exp ')' | fun_name '(' opt_argument_list ')' | KW_ROWNUM | KW_USER ;
literal : NUMBER | STRING | KW_NULL ;
full_column_name : id | id '.' id | id '.' id '.' id ;
fun_name : id ;
opt_argument_list : %empty | exp_list | '*' ;
exp_list : exp | exp_list ',' exp ;

insert_stmt : KW_INSERT insert_body ;
insert_body : into_tag full_tv_name alias_option insert_tail return_into_obj_null ;
into_tag : KW_INTO ;
insert_tail : '(' full_column_list ')' values_or_query | values_or_query ;
values_or_query : KW_VALUES '(' exp_list ')' | select_stmt ;
full_column_list : full_column_name | full_column_list ',' full_column_name ;
return_into_obj_null : %empty ;

update_stmt : KW_UPDATE update_stmt_body ;
update_stmt_body : full_tv_name alias_option KW_SET set_value_list update_from_clause_null where_current_option collect_into_rset_null return_into_obj_null
                 | select_with_paran alias_option KW_SET set_value_list update_from_clause_null where_current_option collect_into_rset_null return_into_obj_null ;
set_value_list : set_value_node | set_value_list ',' set_value_node ;
set_value_node : full_column_name '=' exp ;
update_from_clause_null : %empty ;
where_current_option : %empty | KW_WHERE search_condition ;
collect_into_rset_null : %empty ;

delete_stmt : KW_DELETE {} from_tag from_tv where_current_option return_into_obj_null check_limit_option ;
from_tag : %empty | KW_FROM ;
check_limit_option : %empty ;
