@echo off
rem Run by CSPCommandPrompt, which puts the command below; the caller needs administrator rights.
#COMMAND_INSERTION_POINT#
exit /b %ERRORLEVEL%
