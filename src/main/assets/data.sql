-- Builds data.db, the bundled messages: sqlite3 data.db < data.sql
CREATE TABLE mensagens (id INTEGER PRIMARY KEY, text TEXT);
CREATE TABLE categorias (id INTEGER PRIMARY KEY, text TEXT);
CREATE TABLE mc (id_m INTEGER, id_c INTEGER);

INSERT INTO categorias VALUES (1, 'Motivação'), (2, 'Persistência'), (3, 'Sucesso'), (4, 'Gratidão');

INSERT INTO mensagens VALUES
 (1, 'Cada dia é uma nova chance de começar de novo.'),
 (2, 'Pequenos passos todos os dias levam a grandes conquistas.'),
 (3, 'Não desista: o começo é sempre a parte mais difícil.'),
 (4, 'Acredite em você mesmo, mesmo quando ninguém mais acreditar.'),
 (5, 'O esforço de hoje é o resultado de amanhã.'),
 (6, 'Cair faz parte; levantar é o que faz a diferença.'),
 (7, 'Sucesso é a soma de pequenos esforços repetidos dia após dia.'),
 (8, 'Seja grato pelo que tem enquanto trabalha pelo que deseja.'),
 (9, 'Quem planta persistência colhe vitórias.'),
 (10, 'Sorria: a gratidão transforma o que temos em suficiente.'),
 (11, 'Seus sonhos não têm prazo de validade.'),
 (12, 'Faça hoje o que seu futuro vai agradecer.'),
 (13, 'A disciplina leva você aonde a motivação não alcança.'),
 (14, 'Comece onde você está, use o que você tem, faça o que puder.');

INSERT INTO mc VALUES
 (1, 1), (2, 1), (2, 3), (3, 2), (4, 1), (5, 3), (6, 2), (7, 3),
 (8, 4), (9, 2), (9, 3), (10, 4), (11, 1), (12, 3), (13, 2), (14, 1);
